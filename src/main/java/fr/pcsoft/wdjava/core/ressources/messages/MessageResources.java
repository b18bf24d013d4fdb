/*
 * Fills a message's numbered placeholders with its arguments.
 */
package fr.pcsoft.wdjava.core.ressources.messages;

/**
 * Builds the runtime's messages: each class keeps its own texts.
 */
public final class MessageResources {

  private MessageResources() {}

  /** The text with each argument in place of %1, %2... */
  public static String getMessage(String text, String... args) {
    // Counting down replaces %10 before %1, so %1 cannot consume the start of %10.
    for (int i = args.length; i > 0; i--) {
      text = text.replace("%" + i, args[i - 1]);
    }
    return text;
  }
}
