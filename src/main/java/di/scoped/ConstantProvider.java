/*
 * A provider holding one fixed object, which both get overloads return. The loader argument is
 * ignored. The no-argument constructor stores a fresh, unique Object.
 */
package di.scoped;

import app.input.ConfigRecord;

import app.screen.dispatch.AddressValidators;

import media.core.PluginException;

import kotlin.Unit;
import app.result.Result;

import app.loader.LoaderProvider;
import app.loader.WebViewLoader;

import java.util.HashMap;

public final class ConstantProvider implements ScopedProvider, LoaderProvider {
  public final Object value;

  public ConstantProvider(Object value) {
    this.value = value;
  }

  public ConstantProvider() {
    this.value = new Object();
  }

  public static Result build(ConfigRecord config) {
    new AddressValidators(7);
    config.getClass();
    new HashMap<>();
    throw null;
  }

  public Unit collect(PluginException event) {
    event.payload.getClass();
    event.payload.getClass();
    return Unit.INSTANCE;
  }

  @Override public Object get() {
    return value;
  }

  @Override public Object get(WebViewLoader loader) {
    return value;
  }
}
