/*
 * Checked exception that carries only a message given by the caller.
 */
package sg.mimedex.otter.Utilities;

public class OtterException extends Exception {

    public OtterException(String message) {
        super(message);
    }
}
