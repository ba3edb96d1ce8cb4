package spring;

/** Stand-in for androidx.dynamicanimation's SpringForce: a damped spring pulling toward finalPosition (unit mass). */
public class SpringModel {
    public double finalPosition;
    public double stiffness = 1500;
    public double dampingRatio = 0.5;
    /** Closer than this to finalPosition counts as there. */
    public double valueThreshold = 0.75;
    /** Slower than valueThreshold per 16 ms frame counts as still. */
    public double velocityThreshold = 0.75 / 0.016;

    /** The value and velocity deltaMs after (value, velocity). */
    public MotionState updateValues(double value, double velocity, long deltaMs) {
        double t = deltaMs / 1000.0;
        double x0 = value - finalPosition;
        double w0 = Math.sqrt(stiffness);
        double z = dampingRatio;
        double x;
        double v;
        if (z > 1) {
            double root = w0 * Math.sqrt(z * z - 1);
            double r1 = -z * w0 + root;
            double r2 = -z * w0 - root;
            double b = (r1 * x0 - velocity) / (r1 - r2);
            double a = x0 - b;
            x = a * Math.exp(r1 * t) + b * Math.exp(r2 * t);
            v = a * r1 * Math.exp(r1 * t) + b * r2 * Math.exp(r2 * t);
        } else if (z == 1) {
            double b = velocity + w0 * x0;
            double decay = Math.exp(-w0 * t);
            x = (x0 + b * t) * decay;
            v = (b - w0 * (x0 + b * t)) * decay;
        } else {
            double wd = w0 * Math.sqrt(1 - z * z);
            double c = (z * w0 * x0 + velocity) / wd;
            double decay = Math.exp(-z * w0 * t);
            double cos = Math.cos(wd * t);
            double sin = Math.sin(wd * t);
            x = decay * (x0 * cos + c * sin);
            v = -z * w0 * x + decay * wd * (c * cos - x0 * sin);
        }
        return new MotionState((float) (x + finalPosition), (float) v);
    }
}
