package br.com.mibevel.base.event

/**
 * EventBus event: a count shown as a badge (cart, messages, ratings) has changed.
 */
class BadgeNotify
