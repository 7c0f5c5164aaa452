/*
 * Service factory contract for the registry web service: for each of two ports it exposes the
 * endpoint address and returns an NVORegIntSoap proxy, either at that address or at a given URL.
 */
package v10.riws.net.ivoa;

import java.net.URL;

/**
 * VO Registry Interface to Registry Web Service
 */
public interface NVORegInt extends javax.xml.rpc.Service {
    public String getNVORegIntSoap12Address();

    public NVORegIntSoap getNVORegIntSoap12() throws javax.xml.rpc.ServiceException;

    public NVORegIntSoap getNVORegIntSoap12(URL portAddress) throws javax.xml.rpc.ServiceException;

    public String getNVORegIntSoapAddress();

    public NVORegIntSoap getNVORegIntSoap() throws javax.xml.rpc.ServiceException;

    public NVORegIntSoap getNVORegIntSoap(URL portAddress) throws javax.xml.rpc.ServiceException;
}
