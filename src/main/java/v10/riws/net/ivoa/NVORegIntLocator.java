/*
 * Implements the registry service factory on the Axis client Service. Each of two ports keeps a
 * changeable endpoint address and a port name. Its no-argument getter parses the address into a
 * URL and passes it to the URL getter, which builds the matching stub and stamps it with that port
 * name. Lookups by interface or by QName go through these getters, and setEndpointAddress routes
 * by port name to the per-port setters. Each call builds a new stub, so address and name changes
 * only affect stubs created afterwards.
 */
package v10.riws.net.ivoa;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;

public class NVORegIntLocator extends org.apache.axis.client.Service implements NVORegInt {

    public NVORegIntLocator() {
    }


    public NVORegIntLocator(org.apache.axis.EngineConfiguration config) {
        super(config);
    }

    /**
     * Lets the Axis base Service load the given WSDL location for the named service; the port
     * addresses below still start at their defaults.
     */
    public NVORegIntLocator(String wsdlLoc, QName sName) throws javax.xml.rpc.ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for NVORegIntSoap12
    private String NVORegIntSoap12_address = "http://nvo.stsci.edu/vor10/NVORegInt.asmx";

    public String getNVORegIntSoap12Address() {
        return NVORegIntSoap12_address;
    }

    // The WSDD service name defaults to the port name.
    private String NVORegIntSoap12WSDDServiceName = "NVORegIntSoap12";

    public String getNVORegIntSoap12WSDDServiceName() {
        return NVORegIntSoap12WSDDServiceName;
    }

    /**
     * Changes the port name set on stubs created afterwards by either Soap12 getter and by
     * getPort(Class); stubs already handed out keep their old name.
     */
    public void setNVORegIntSoap12WSDDServiceName(String name) {
        NVORegIntSoap12WSDDServiceName = name;
    }

    public NVORegIntSoap getNVORegIntSoap12() throws javax.xml.rpc.ServiceException {
        URL endpoint;
        try {
            // The address is parsed on each call, so a value set through
            // setNVORegIntSoap12EndpointAddress applies to the next stub; a malformed address
            // surfaces as ServiceException, not MalformedURLException.
            endpoint = new URL(NVORegIntSoap12_address);
        }
        catch (MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getNVORegIntSoap12(endpoint);
    }

    public NVORegIntSoap getNVORegIntSoap12(URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            // The stub receives this locator as its service.
            NVORegIntSoap12Stub _stub = new NVORegIntSoap12Stub(portAddress, this);
            _stub.setPortName(getNVORegIntSoap12WSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            // An Axis failure while building the stub yields null rather than an exception, so
            // callers must check the result for null.
            return null;
        }
    }

    public void setNVORegIntSoap12EndpointAddress(String address) {
        // Not validated here; a malformed address only fails when getNVORegIntSoap12() next parses
        // it.
        NVORegIntSoap12_address = address;
    }


    // Use to get a proxy class for NVORegIntSoap
    private String NVORegIntSoap_address = "http://nvo.stsci.edu/vor10/NVORegInt.asmx";

    public String getNVORegIntSoapAddress() {
        return NVORegIntSoap_address;
    }

    // The WSDD service name defaults to the port name.
    private String NVORegIntSoapWSDDServiceName = "NVORegIntSoap";

    public String getNVORegIntSoapWSDDServiceName() {
        return NVORegIntSoapWSDDServiceName;
    }

    public void setNVORegIntSoapWSDDServiceName(String name) {
        NVORegIntSoapWSDDServiceName = name;
    }

    public NVORegIntSoap getNVORegIntSoap() throws javax.xml.rpc.ServiceException {
        URL endpoint;
        try {
            // Same flow as the Soap12 port, but it builds an NVORegIntSoapStub from
            // NVORegIntSoap_address.
            endpoint = new URL(NVORegIntSoap_address);
        }
        catch (MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getNVORegIntSoap(endpoint);
    }

    public NVORegIntSoap getNVORegIntSoap(URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            NVORegIntSoapStub _stub = new NVORegIntSoapStub(portAddress, this);
            _stub.setPortName(getNVORegIntSoapWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            // Returns null on an Axis failure, as the Soap12 port does.
            return null;
        }
    }

    public void setNVORegIntSoapEndpointAddress(String address) {
        NVORegIntSoap_address = address;
    }


    // Returns a stub object for the specified interface.
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        try {
            // A request for NVORegIntSoap or any subtype gets a Soap12 stub built at the current
            // Soap12 address.
            if (NVORegIntSoap.class.isAssignableFrom(serviceEndpointInterface)) {
                NVORegIntSoap12Stub _stub = new NVORegIntSoap12Stub(new URL(NVORegIntSoap12_address), this);
                _stub.setPortName(getNVORegIntSoap12WSDDServiceName());
                return _stub;
            }
            if (NVORegIntSoap.class.isAssignableFrom(serviceEndpointInterface)) {
                NVORegIntSoapStub _stub = new NVORegIntSoapStub(new URL(NVORegIntSoap_address), this);
                _stub.setPortName(getNVORegIntSoapWSDDServiceName());
                return _stub;
            }
        }
        catch (Throwable t) {
            // Any failure, including a malformed stored address, is rethrown wrapped in
            // ServiceException.
            throw new javax.xml.rpc.ServiceException(t);
        }
        // Reached when the interface is neither NVORegIntSoap nor a subtype of it.
        throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    // Returns a stub object for the specified interface.
    public java.rmi.Remote getPort(QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        // Without a port name, the stub is chosen by the interface alone.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        String inputPortName = portName.getLocalPart();
        // Only the local part is compared, so the namespace of portName is ignored.
        if ("NVORegIntSoap12".equals(inputPortName)) {
            return getNVORegIntSoap12();
        }
        if ("NVORegIntSoap".equals(inputPortName)) {
            return getNVORegIntSoap();
        }
        else  {
            // An unknown port name still yields the interface's stub, renamed to the caller's full
            // QName; the cast holds because getPort(Class) returns Axis stubs.
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        // Built fresh on each call, with the same namespace as the port QNames in getPorts.
        return new javax.xml.namespace.QName("ivoa.net.riws.v10", "NVORegInt");
    }

    /**
     * Filled lazily by getPorts with the two port QNames.
     */
    private java.util.HashSet ports = null;

    public java.util.Iterator getPorts() {
        // The set is built on the first call only and reused afterwards; iteration order is
        // whatever the HashSet gives.
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("ivoa.net.riws.v10", "NVORegIntSoap12"));
            ports.add(new javax.xml.namespace.QName("ivoa.net.riws.v10", "NVORegIntSoap"));
        }
        return ports.iterator();
    }

    public void setEndpointAddress(String portName, String address) throws javax.xml.rpc.ServiceException {
        // Names are matched exactly and case-sensitively; any other name, including null, throws
        // ServiceException.
        if ("NVORegIntSoap12".equals(portName)) {
            setNVORegIntSoap12EndpointAddress(address);
        }
        else 
if ("NVORegIntSoap".equals(portName)) {
            setNVORegIntSoapEndpointAddress(address);
        }
        else 
{ // Unknown Port Name
            throw new javax.xml.rpc.ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    public void setEndpointAddress(QName portName, String address) throws javax.xml.rpc.ServiceException {
        // Only the local part selects the port; the namespace is dropped.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
