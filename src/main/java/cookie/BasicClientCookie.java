/*
 * Extends the library's basic client cookie with the comment, comment URL, port list and discard
 * flag that SetCookie2 asks for. Cloning copies the port array, and a discarded cookie always
 * reports itself as expired.
 */
package cookie;

import java.util.Date;

import org.apache.http.cookie.SetCookie2;

/**
 * ClassName:BasicClientCookie
 *
 */
public class BasicClientCookie
		extends org.apache.http.impl.cookie.BasicClientCookie
		implements SetCookie2 {

	/**
	 * 注释
	 */
	private String comment;

	/**
	 * 注释URL
	 */
	private String commentURL;

	/**
	 * 端口
	 */
	private int[] ports;

	/**
	 * 丢弃标记
	 */
	private boolean discard;

	/**
	 * 构造函数
	 * @param key   Cookie键
	 * @param value Cookie键值
	 */
	public BasicClientCookie(
			final String key,
			final String value) {
		super(key, value);
	}

	/**
	 * 克隆函数
	 */
	@Override
	public Object clone()
			throws CloneNotSupportedException {
		// The superclass clone copies the fields shallowly, so the port array is cloned below to
		// keep the clone's ports separate from this cookie's.
		final BasicClientCookie clone = (BasicClientCookie) super.clone();
		if (this.ports != null) {
			clone.ports = ports.clone();
		}
		return clone;
	}

	/**
	 * 判断是否超时
	 */
	@Override
	public boolean isExpired(final Date date) {
		// When discard is set, the cookie counts as expired for any date and the expiry date is
		// not checked.
		return this.discard || super.isExpired(date);
	}

	/**
	 * 设置是否有效
	 */
	@Override
	public void setDiscard(final boolean discard) {
		this.discard = discard;
	}

	/**
	 * 获取有效端口
	 * @return
	 */
	@Override
	public int[] getPorts() {
		return this.ports;
	}

	/**
	 * 设置注释
	 */
	@Override
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * 设置注释URL
	 */
	@Override
	public void setCommentURL(final String commentURL) {
		this.commentURL = commentURL;
	}

	/**
	 * 设置端口
	 */
	@Override
	public void setPorts(int[] ports) {
		// The caller's array is stored as given, with no copy made.
		this.ports = ports;
	}
}
