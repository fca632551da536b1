package co.cytero.videoapp.ui;

/**
 * An activity that hands its router to the presenters of the fragments it hosts. Java, so Kotlin
 * callers read it as {@code router} and Kotlin activities override {@code getRouter()}.
 */
public interface IRouterActivity<R extends IRouter> {

    R getRouter();
}
