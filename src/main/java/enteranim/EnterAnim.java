/*
 * Fades a view in from alpha 0 to alpha 1 over 200 ms.
 */
package enteranim;

import android.view.View;

// 弹窗出现：淡入
public class EnterAnim {

    public void start(View view) {
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(200);
    }
}
