<?php
echo "<p>owner: " . $_shopowner->getNick() . "</p>\n";
