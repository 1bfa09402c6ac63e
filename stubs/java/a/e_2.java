/*
 * Stand-in for Apache HttpCore's org.apache.http.Header under the renamed form the project
 * imports; one type with httpcore.HttpHeader.
 */
package a;

public interface e_2 extends httpcore.HttpHeader {
}
