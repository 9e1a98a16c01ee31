package app.monitor

import kotlin.coroutines.Continuation

/** The restriction service's name for the waiter it resumes once it connects. */
val ServiceBinding.continuation: Continuation<in Boolean> get() = connection

/** ServiceHolder's name for the timeout that answers false unless the service connects first. */
var ServiceBinding.timeout: Runnable?
    get() = binding
    set(value) {
        binding = value
    }
