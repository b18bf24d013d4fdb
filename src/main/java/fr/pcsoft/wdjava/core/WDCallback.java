/*
 * Finds a public method of the current project by name and, optionally, by parameter count, and
 * keeps it together with that project instance so it can be called reflectively later with
 * language values as arguments. create binds to whatever WDProjet.getInstance returns at that
 * moment, so it must run after the app's project subclass exists. invoke passes on an error thrown
 * by the procedure as the cause of a RuntimeException.
 */
package fr.pcsoft.wdjava.core;

import fr.pcsoft.wdjava.core.application.WDProjet;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A procedure of the app's project, called back later by name.
 */
public final class WDCallback {
  private final WDProjet projet;
  private final Method procedure;

  private WDCallback(WDProjet projet, Method procedure) {
    this.projet = projet;
    this.procedure = procedure;
  }

  /**
   * The project's procedure of that name taking that many parameters (-1: any number).
   * When the project has none: an IllegalArgumentException if it is required, else null.
   */
  public static WDCallback create(String name, int parameterCount, boolean required) {
    WDProjet projet = WDProjet.getInstance();
    for (Method method : projet.getClass().getMethods()) {
      // getMethods returns the methods in no set order, so when several overloads have the same
      // count, any one of them may be picked.
      if (method.getName().equals(name) && (parameterCount < 0 || method.getParameterTypes().length == parameterCount)) {
        return new WDCallback(projet, method);
      }
    }
    if (required) {
      throw new IllegalArgumentException(name);
    }
    return null;
  }

  public static void invoke(WDCallback callback, WDObjet... args) {
    try {
      callback.procedure.invoke(callback.projet, (Object[]) args);
    } catch (InvocationTargetException e) {
      throw new RuntimeException(e.getCause());
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }
}
