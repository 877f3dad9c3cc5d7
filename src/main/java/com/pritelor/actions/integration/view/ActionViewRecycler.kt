package com.pritelor.actions.integration.view

/**
 * Shared by the view holders of one list, which take their action views from it.
 */
open class ActionViewRecycler
