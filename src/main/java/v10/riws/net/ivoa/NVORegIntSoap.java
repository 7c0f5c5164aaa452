package v10.riws.net.ivoa;

/**
 * The registry interface's SOAP port, as handed out by NVORegIntLocator.
 */
public interface NVORegIntSoap extends java.rmi.Remote {
}
