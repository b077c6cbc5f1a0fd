package net.ixvolor.twenty;

/**
 * Simple callback class.
 * 
 * If error is null, then the call was successful, and result is the result.
 * Otherwise, call was unsuccessful, and error contains error description.
 */
public interface Continuation<T> {
   /**
    * Implementations receive exactly one of error or result as meaningful; check error before
    * using result.
    */
   void go(final String error, final T result);
}
