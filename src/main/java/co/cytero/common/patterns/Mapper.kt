package co.cytero.common.patterns

/**
 * Converts one type into another, e.g. a network model into a view model.
 */
interface Mapper<From, To> {
    fun map(from: From): To
}
