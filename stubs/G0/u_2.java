package G0;

/** Stand-in for androidx.work's Result.success(). */
public class u_2 extends v_2 {
}
