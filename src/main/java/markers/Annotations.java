/*
 * Groups empty nested marker annotation types; none declares elements, a target or a retention, so
 * each falls back to class-file retention and can be placed on declarations.
 */
package markers;

/**
 * Container for marker annotations.
 */
public class Annotations {
	public @interface Marker11 {
	}
	
	public @interface Marker12 {
	}
	
	public @interface Marker14 {
	}
	
	public @interface Marker13 {
	}
	
	public @interface Marker15 {
	}
	
	public @interface Marker16 {
	}
	
	public @interface Marker17 {
	}
	
	public @interface Marker18 {
	}
	
	public @interface Marker21 {
	}
	
	public @interface Marker19 {
	}
	
	public @interface Marker20 {
	}
	
	public @interface Marker22 {
	}
	
	public @interface Marker23 {
	}
	
	public @interface Marker24 {
	}
	
	public @interface Marker25 {
	}
}
