package app.events

/** The listener an AudioRouter is built for; the router only keeps it and calls none of it. */
interface AudioListener
