package com.pritelor.core.util

import com.pritelor.core.model.Product
import kotlin.reflect.KClass

/**
 * The app component registered for [type], as `product[Type::class]`.
 */
operator fun <T : Any> Product.get(type: KClass<T>): T = getAppComponent(type.java)

/**
 * The app component registered for [T], as `product.get<Type>()`.
 */
inline fun <reified T : Any> Product.get(): T = getAppComponent(T::class.java)

/**
 * The screen component registered for [type].
 */
fun <T : Any> Product.screenComponent(type: KClass<T>): T = getScreenComponent(type.java)
