/*
 * Callbacks the ICE agent uses to report gathered candidates, the selected socket with remote
 * address, or failure.
 */
package unnamed;

import java.util.List;
import net.teldetra.PortMapper;
import net.teldetra.UdpSocket;

public interface IceListener {
    
    
    public abstract void onFailure();

    
    public abstract void onPairSelected(UdpSocket socket, PortMapper portMapper, String remoteIp, int remotePort);

    
    public abstract void onCandidates(List candidates);
}
