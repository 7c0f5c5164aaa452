package v10.riws.net.ivoa;

import javax.xml.namespace.QName;
import javax.xml.rpc.Stub;

/**
 * Shows NVORegIntLocator handing out the registry's SOAP and SOAP12 ports: at their default
 * addresses, at the address given as the first argument, by interface and by port QName, and its
 * refusal of an unknown port name.
 */
public class NVORegIntExample {

    public static void main(String[] args) throws Exception {
        NVORegIntLocator locator = new NVORegIntLocator();
        print("SOAP, default address", locator.getNVORegIntSoap());
        print("SOAP12, default address", locator.getNVORegIntSoap12());
        String address = args.length > 0 ? args[0] : "http://127.0.0.1:8642/registry";
        for (java.util.Iterator i = locator.getPorts(); i.hasNext(); ) {
            locator.setEndpointAddress((QName)i.next(), address);
        }
        print("by interface", locator.getPort(NVORegIntSoap.class));
        print("by QName", locator.getPort(new QName("ivoa.net.riws.v10", "NVORegIntSoap"), NVORegIntSoap.class));
        try {
            locator.setEndpointAddress("NoSuchPort", address);
        }
        catch (javax.xml.rpc.ServiceException e) {
            System.out.println("refused:" + e.getMessage());
        }
    }

    static void print(String how, java.rmi.Remote port) {
        System.out.println(how + ": " + port.getClass().getSimpleName() + " "
                + ((org.apache.axis.client.Stub)port).getPortName().getLocalPart() + " at "
                + ((Stub)port)._getProperty(Stub.ENDPOINT_ADDRESS_PROPERTY));
    }
}
