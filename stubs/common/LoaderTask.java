package common;

import engine.EngineLoader;

/** Stand-in for Flutter's loader start task: the loader it starts. */
public class LoaderTask {
    public final EngineLoader loader;

    public LoaderTask(EngineLoader loader) {
        this.loader = loader;
    }
}
