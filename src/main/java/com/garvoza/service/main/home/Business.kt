package com.garvoza.service.main.home

/**
 * The home fragment of a business, shown as one tab of the home page.
 */
interface Business
