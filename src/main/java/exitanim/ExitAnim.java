/*
 * Fades a view out over 200 ms, then withEndAction runs end.
 */
package exitanim;

import android.view.View;

// 弹窗消失：淡出，结束后执行 end
public class ExitAnim {

    public void start(View view, Runnable end) {
        view.animate().alpha(0f).setDuration(200).withEndAction(end);
    }
}
