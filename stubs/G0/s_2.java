package G0;

/** Stand-in for androidx.work's Result.failure(). */
public class s_2 extends v_2 {
}
