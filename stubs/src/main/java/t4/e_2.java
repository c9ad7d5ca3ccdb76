// Stands in for Kotlin's CoroutineContext.Element: one entry of a coroutine context.
package t4;

public interface e_2 {
}
