package b.a.a.a0;

import b.a.a.f_2;

// Stands in for the animation library's keyframe (obfuscated b.a.a.a0.a): a value from its start
// frame to its end frame (null: to the end of the animation).
public class a_2<T> {
    public final f_2 composition;
    public final T startValue;
    public T endValue;
    public final float startFrame;
    public Float endFrame;

    public a_2(f_2 composition, T startValue, T endValue, float startFrame, Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }
}
