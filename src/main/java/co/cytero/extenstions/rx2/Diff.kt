/*
 * Pairs a previous and a current value of one non-null type.
 */
package co.cytero.extenstions.rx2

data class Diff<T : Any>(val prev: T, val curr: T)
