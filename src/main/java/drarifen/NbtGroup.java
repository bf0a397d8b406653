/*
 * Holds a group name and a growable list of hosts; same-package code and subclasses fill the list
 * through getNbtHostList, and getNbtHosts returns it as a new array.
 */
package drarifen;

import java.util.ArrayList;

/**
 * ワークグループがどういうものかわからないけど、たぶんこんな感じのデータなのかな
 * ・・・
 */
public class NbtGroup {
	private String m_name;

	private ArrayList<NbtHost> m_hosts=null;

	public NbtGroup(String name){
		m_name = name;
		m_hosts = new ArrayList<NbtHost>();
	}

	public String getGroupName() {
		return m_name;
	}

	protected ArrayList<NbtHost> getNbtHostList() {
		return m_hosts;
	}

	public NbtHost[] getNbtHosts() {
		return m_hosts.toArray(new NbtHost[]{});
	}
}
