/*
 * An empty AppCompatActivity subclass that adds no behavior of its own.
 */
package selsano.view.ui.base.activity

import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity()
