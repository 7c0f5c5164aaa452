/*
 * Checks that NVORegIntLocator builds each port's stub class at its default address or at one set
 * by port name or QName, finds ports by interface and by QName, and refuses unknown port names,
 * unknown interfaces and a malformed address. The two helpers read back what a stub was built
 * with: its endpoint address property and the local name of its port.
 */
package v10.riws.net.ivoa;

import static org.junit.Assert.*;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.Stub;

import org.junit.Test;

public class NVORegIntLocatorTest
{
    static String address(Object stub) {
        return (String)((Stub)stub)._getProperty(Stub.ENDPOINT_ADDRESS_PROPERTY);
    }
    static String port(Object stub) {
        return ((org.apache.axis.client.Stub)stub).getPortName().getLocalPart();
    }

    @Test
    public void portsAtDefaultAndSetAddresses() throws Exception {
        NVORegIntLocator locator = new NVORegIntLocator();
        NVORegIntSoap soap = locator.getNVORegIntSoap();
        NVORegIntSoap soap12 = locator.getNVORegIntSoap12();
        assertTrue(soap instanceof NVORegIntSoapStub);
        assertTrue(soap12 instanceof NVORegIntSoap12Stub);
        assertEquals(locator.getNVORegIntSoapAddress(), address(soap));
        assertEquals("NVORegIntSoap12", port(soap12));

        locator.setEndpointAddress("NVORegIntSoap", "http://127.0.0.1:8642/soap");
        locator.setEndpointAddress(new QName("ivoa.net.riws.v10", "NVORegIntSoap12"), "http://127.0.0.1:8642/soap12");
        assertEquals("http://127.0.0.1:8642/soap", address(locator.getNVORegIntSoap()));
        assertEquals("http://127.0.0.1:8642/soap12", address(locator.getNVORegIntSoap12()));
        // Both stubs implement NVORegIntSoap, and lookup by that interface is expected to give the
        // SOAP12 port, hence the SOAP12 address set above.
        assertEquals("http://127.0.0.1:8642/soap12", address(locator.getPort(NVORegIntSoap.class)));

        Object byName = locator.getPort(new QName("ivoa.net.riws.v10", "NVORegIntSoap"), NVORegIntSoap.class);
        assertEquals("NVORegIntSoap", port(byName));
        assertEquals("http://127.0.0.1:8642/soap", address(byName));
        // Lookup by QName does not refuse an unknown name, unlike setEndpointAddress: it yields a
        // stub carrying that name.
        Object other = locator.getPort(new QName("ivoa.net.riws.v10", "Other"), NVORegIntSoap.class);
        assertEquals("Other", port(other));
    }

    @Test
    public void unknownPortsAndInterfacesAreRefused() throws Exception {
        NVORegIntLocator locator = new NVORegIntLocator();
        try {
            locator.setEndpointAddress("NoSuchPort", "http://127.0.0.1:1/");
            fail();
        } catch (ServiceException e) {
            assertTrue(e.getMessage().contains("Unknown Port"));
        }
        try {
            locator.getPort(Runnable.class);
            fail();
        } catch (ServiceException e) {
            assertTrue(e.getMessage().contains("java.lang.Runnable"));
        }
        // The malformed address is stored without complaint; it fails only when the stub is built,
        // as a ServiceException whose linked cause is a MalformedURLException.
        locator.setNVORegIntSoapEndpointAddress("not a url");
        try {
            locator.getNVORegIntSoap();
            fail();
        } catch (ServiceException e) {
            assertTrue(e.getLinkedCause() instanceof java.net.MalformedURLException);
        }
    }
}
