// Stand-in for the shrunk support-library text helper: e(s) is true for a non-empty string.
package a.b.e.a;

public class g {
    public static boolean e(String s) {
        return s != null && s.length() > 0;
    }
}
