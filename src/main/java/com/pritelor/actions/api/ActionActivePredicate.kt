package com.pritelor.actions.api

/**
 * Says whether an item's value for the action [actionType] counts as active (e.g. "on my agenda").
 */
class ActionActivePredicate(val actionType: String, val function: ((Any?) -> Boolean)?)
