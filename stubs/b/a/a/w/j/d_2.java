package b.a.a.w.j;

import java.util.List;

// Stands in for the animation library's animatable integer value (obfuscated b.a.a.w.j.d): the
// keyframes of one animated property.
public class d_2 {
    public final List<b.a.a.a0.a_2<Integer>> keyframes;

    public d_2(List<b.a.a.a0.a_2<Integer>> keyframes) {
        this.keyframes = keyframes;
    }
}
