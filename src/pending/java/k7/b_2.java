/*
 * Subclasses j0_2 with fixed answers. Method a wraps the given i0_2.d_2 in a new k7.a_2, and e
 * reports "no service config" for any map. The other methods return constants: b returns
 * "round_robin", c returns 5 and d returns true.
 */
package k7;

import d7.i0_2;
import d7.j0_2;
import d7.s0_2;

import java.util.Map;

public final class b_2 extends j0_2 {
    public static final int b;

    static {
        b = 0;
    }

    @Override
    public i0_2 a(i0_2.d_2 d_) {
        return new k7.a_2(d_);
    }

    @Override
    public s0_2.c_2 e(Map<String, ?> map) {
        return new s0_2.c_2("no service config");
    }

    @Override
    public String b() {
        return "round_robin";
    }

    @Override
    public int c() {
        return 5;
    }

    @Override
    public boolean d() {
        return true;
    }
}
