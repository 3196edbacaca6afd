package b.a.a.w.j;

import java.util.List;

// Stands in for the animation library's animatable point value (obfuscated b.a.a.w.j.f): the
// keyframes of one animated property.
public class f_2 {
    public final List<b.a.a.a0.a_2<android.graphics.PointF>> keyframes;

    public f_2(List<b.a.a.a0.a_2<android.graphics.PointF>> keyframes) {
        this.keyframes = keyframes;
    }
}
