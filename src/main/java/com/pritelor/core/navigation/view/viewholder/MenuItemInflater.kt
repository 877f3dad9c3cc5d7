package com.pritelor.core.navigation.view.viewholder

/**
 * The kind of side-menu row a screen component is shown with.
 */
interface MenuItemInflater
