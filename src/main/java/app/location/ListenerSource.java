/*
 * Gives access to a replaceable ListenerHolder and a way to clear it.
 */
package app.location;

import listeners.ListenerHolder;

public interface ListenerSource
{
    ListenerHolder getHolder();

    void setHolder(final ListenerHolder holder);

    void clear();
}
