package e4;

/**
 * The provider a ProviderRegistry finds for a dependency class: firebase-components' Provider.
 */
public interface ProviderSlot extends com.google.firebase.inject.Provider {
}
