/*
 * Its own create hides LoginEvent.create, so subscribers can tell the two events apart by class.
 */
package event;

// 海外版的登陆事件
public class OverseaLoginEvent extends LoginEvent {

    private OverseaLoginEvent(int code, String msg) {
        super(code, msg);
    }

    public static OverseaLoginEvent create(int code, String msg) {
        return new OverseaLoginEvent(code, msg);
    }
}
