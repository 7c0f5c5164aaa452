package v10.riws.net.ivoa;

/**
 * Axis client stub for the NVORegIntSoap12 port: calls go to the endpoint address it is built with.
 */
public class NVORegIntSoap12Stub extends org.apache.axis.client.Stub implements NVORegIntSoap {

    public NVORegIntSoap12Stub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        super.service = service;
        super.cachedEndpoint = endpointURL;
    }
}
