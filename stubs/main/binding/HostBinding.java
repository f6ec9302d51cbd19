// Stand-in for the Flutter engine's ActivityPluginBinding (not in this repository), which
// ServiceHost's mode 5 is; none of its members is called here.
package binding;

public interface HostBinding {
}
