package com.rallarix.selector.entities

/**
 * This is the sealed root of Error and Info, so a when over Event can be exhaustive.
 */
internal sealed class Event
