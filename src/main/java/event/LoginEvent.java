/*
 * Immutable code-and-message event. The protected constructor lets OverseaLoginEvent extend it,
 * while create builds plain instances.
 */
package event;

public class LoginEvent {

    public final int code;
    public final String msg;

    protected LoginEvent(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public static LoginEvent create(int code, String msg) {
        return new LoginEvent(code, msg);
    }
}
