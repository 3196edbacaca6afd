package b.a.a;

// Stands in for the animation library's composition (obfuscated b.a.a.f): the animation that
// parsed keyframes belong to. Each keyframe keeps a reference to it.
public class f_2 {
}
