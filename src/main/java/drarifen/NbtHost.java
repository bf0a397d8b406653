/*
 * Pairs a host name with an address string; neither can change after construction.
 */
package drarifen;

/**
 * 接続先に関する各種情報
 */
public class NbtHost {
	private String m_name;
	private String m_ip;

	public NbtHost(String _name,String _ip){
		m_name = _name;
		m_ip = _ip;
	}
	public String getHostName(){
		return m_name;
	}
	public String getHostAddress(){
		return m_ip;
	}
}
