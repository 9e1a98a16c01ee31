package app.automation

/** One item of a list on screen, keyed by its content, at its position as a fraction of the screen. */
class ItemPosition(val key: String, val x: Double, val y: Double)

/** The kind of a screen element, by its display label ("列表" for a list). */
class ElementKind(val label: String)

/** One element of a screen snapshot and, for a list, the positions of its items. */
class ScreenElement(val kind: ElementKind, val items: List<ItemPosition>)

/** The elements of one screen snapshot by their ids. */
class ScreenSnapshot(val elementsById: Map<String, ScreenElement>)
