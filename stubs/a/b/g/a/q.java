// Stand-in for the shrunk support-library Fragment: the platform Fragment does the work.
package a.b.g.a;

public class q extends android.app.Fragment {
}
