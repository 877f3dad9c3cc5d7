package com.pritelor.actions.api

/**
 * An action shown on a list item; a tap hands it to the list's action click handler.
 */
interface ActionModel
