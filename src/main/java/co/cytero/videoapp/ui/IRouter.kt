package co.cytero.videoapp.ui

/**
 * A screen router: what a presenter is handed to leave its screen. Each platform's router
 * interface (MainRouter) adds its routes.
 */
interface IRouter
