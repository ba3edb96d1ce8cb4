package connectivity;

import android.net.ConnectivityManager;

/** Stand-in for the connectivity plugin's Connectivity: the platform connectivity manager. */
public class Connectivity {
    public final ConnectivityManager manager;

    public Connectivity(ConnectivityManager manager) {
        this.manager = manager;
    }
}
