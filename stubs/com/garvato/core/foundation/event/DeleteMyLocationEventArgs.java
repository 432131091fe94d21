// Stand-in for the host app's own location removed event (posted by the host) (com.garvato.core.foundation.event).
package com.garvato.core.foundation.event;

public class DeleteMyLocationEventArgs {
}
