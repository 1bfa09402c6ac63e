package cookie;

import java.util.Date;

import cookie.api.SetCookie;

/**
 * A cookie's name, value and path.
 */
public class BasicCookie
		implements SetCookie, Cloneable {

	private final String name;

	private final String value;

	private String path;

	public BasicCookie(final String name, final String value) {
		super();
		this.name = name;
		this.value = value;
	}

	@Override
	public void setPath(final String path) {
		this.path = path;
	}

	/**
	 * Nothing gives these cookies an expiry date, so by date alone one never expires.
	 */
	public boolean isExpired(final Date date) {
		return false;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
