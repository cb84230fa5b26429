package com.bradato.junit.rules;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

/**
 * JUnit rule that runs, after each test, the hooks that classes with static state (such as the
 * in-memory mock services) registered to clear it.
 */
public class CleanupHooksRule implements TestRule {

  /**
   * A copy-on-write list lets classes register hooks from their static initializers while another
   * test iterates the hooks.
   */
  private static final List<Callable<Void>> AFTER_HOOKS = new CopyOnWriteArrayList<>();

  /**
   * Registers a hook that runs after every test that uses this rule.
   *
   * @param hook the hook
   */
  public static void registerAfterHook(Callable<Void> hook) {
    AFTER_HOOKS.add(hook);
  }

  @Override
  public Statement apply(Statement base, Description description) {
    return new Statement() {
      @Override
      public void evaluate() throws Throwable {
        try {
          base.evaluate();
        } finally {
          // Hooks run in registration order inside finally, so state is cleared even when the test
          // fails. A hook that throws skips the later hooks, and its exception replaces the
          // test's.
          for (Callable<Void> hook : AFTER_HOOKS) {
            hook.call();
          }
        }
      }
    };
  }
}
