package unnamed;

/**
 * A singleton runnable that only reads {@link StaticInitHolder#instance},
 * which triggers the initialization of that class.
 */
public final class NoOpRunnable implements Runnable {

  /**
   * One shared, stateless instance; class initialization happens only once however often it runs.
   */
  public static final NoOpRunnable INSTANCE = new NoOpRunnable();

  @Override
  public final void run() {
    StaticInitHolder instance = StaticInitHolder.instance;
  }
}
