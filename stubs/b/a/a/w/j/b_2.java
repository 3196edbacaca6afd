package b.a.a.w.j;

import java.util.List;

// Stands in for the animation library's animatable float value (obfuscated b.a.a.w.j.b): the
// keyframes of one animated property.
public class b_2 {
    public final List<b.a.a.a0.a_2<Float>> keyframes;

    public b_2(List<b.a.a.a0.a_2<Float>> keyframes) {
        this.keyframes = keyframes;
    }
}
