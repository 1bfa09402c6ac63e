package cookie;

import cookie.api.CookieSpec;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.cookie.CookieAttributeHandler;
import org.apache.http.util.Args;

/**
 * ClassName:CookieAttributeRegistry
 *
 */
public abstract class CookieAttributeRegistry
		implements CookieSpec {

	/**
	 * 普通 Map => 一对一
	 */
	private final Map handlers = new HashMap(10);

	/**
	 * 构造函数
	 */
	public CookieAttributeRegistry() {
		super();
	}

	/**
	 * 根据name查找处理器
	 * @param name cookie的Key值
	 * @return 处理器
	 */
	protected CookieAttributeHandler getHandler(
			final String name) {
		// Returns null for an unregistered name. Lookup is case-sensitive because names are stored
		// as given.
		return (CookieAttributeHandler) this.handlers.get(name);
	}

	/**
	 * 获取处理器
	 * @return 处理器的集合
	 */
	protected Collection<CookieAttributeHandler> getHandlers() {
		// A live view of the map whose iteration order is not registration order.
		return this.handlers.values();
	}

	/**
	 * 注册处理器
	 * @param name    name
	 * @param handler 处理器
	 */
	public void registerHandler(
			final String name,
			final CookieAttributeHandler handler) {
		Args.notNull(name, "Attribute name");
		Args.notNull(handler, "Attribute handler");
		// Registering a name again replaces the earlier handler.
		this.handlers.put(name, handler);
	}

}
