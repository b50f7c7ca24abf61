package zenlaro.cli;

/**
 * Thrown when user's input is incorrect/invalid: a bad ranking, an unknown run
 * id or an invalid choice; main then only logs the message.
 */
public class UserInputException extends Exception {

  private static final long serialVersionUID = -2237508822457308249L;

  public UserInputException(String msg) {
    super(msg);
  }

}
